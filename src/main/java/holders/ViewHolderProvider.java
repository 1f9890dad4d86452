package holders;

import scope.KoinScope;

/**
 * Gives access to a KoinScope through getHolder.
 */
public interface ViewHolderProvider {

    KoinScope getHolder();
}

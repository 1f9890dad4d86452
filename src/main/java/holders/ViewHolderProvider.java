package holders;

import org.koin.core.scope.Scope;

/**
 * Gives access to a Koin scope through getHolder.
 */
public interface ViewHolderProvider {

    Scope getHolder();
}

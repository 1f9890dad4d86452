package settings;

import com.zentarix.sdk.network.data.v5.auth.AccessToken;

import app.livedata.AsyncLiveData;

/**
 * Репозиторий управляет аутентификацией пользователя.
 *
 * 1) Вход по токену доступа.
 * {@link #loginUsingAccessToken(String, AccessToken)}
 *
 * 2) Вход по логину и паролю.
 * {@link #logInUsingPassword(String, String)}
 */

public interface AuthRepository {

    /**
     * Авторизовывается с указанием email и пароля.
     */
    void logInUsingPassword(String email, String password);

    /**
     * Авторизация с помощью токена доступа (AccessToken).
     */
    void loginUsingAccessToken(String cameraId, AccessToken accessToken);

    /**
     * Выход пользователя.
     */
    void logout();

    /**
     * Удаляет данные пользователя.
     */
    void clearUserData();

    /**
     * Отменяет незавершённую попытку входа.
     */
    void cancelPendingLogin();

    /**
     * Запрашивает обновление состояния аутентификации.
     */
    void requestAuthStateUpdate();

    /**
     * Отмечает, что ошибка аутентификации была показана пользователю.
     */
    void setAuthErrorShown();

    /**
     * Состояние авторизации пользователя.
     */
    AsyncLiveData<Boolean> getAuthStateLiveData();

    /**
     * Уведомляет о выходе пользователя.
     */
    AsyncLiveData<Boolean> getLogoutLiveData();
}

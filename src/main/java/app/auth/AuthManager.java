package app.auth;

import app.country.CountryInfo2;

import app.session.AuthToken;

import app.user.UserInfo2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.s1_2;

/**
 * Suspend methods take a Continuation as the last parameter and return Object; login and
 * touristLogin both take country info.
 */
public interface AuthManager {
    Object login(CountryInfo2 country, String countryCode, String phone, UserInfo2 userInfo, Continuation<? super Unit> continuation);
    Object touristLogin(CountryInfo2 info, Continuation<? super Unit> continuation);
    Object logout(Continuation<? super Unit> continuation);
    Object clearAppData(Continuation<? super Unit> continuation);

    boolean isLoggedIn();
    // 已登录且不是游客登录
    default boolean isUserLogin() {
        return isLoggedIn() && !isTouristLogin();
    }
    /**
     * A tourist session counts for isLoggedIn but makes isUserLogin false.
     */
    boolean isTouristLogin();

    String getUserId();
    String getAccount();
    String getRealAccount();
    String getToken();
    String getRefreshToken();
    /**
     * Replaces both tokens together; pass the current refresh token to keep it.
     */
    void updateToken(String accessToken, String refreshToken);
    void updateUserInfo(UserInfo2 userInfo);

    void clearAuth();

    Object tryAutoLogin(Continuation<? super Unit> continuation);
    void register(SessionListener listener);

    void onConfigurationChanged();

    s1_2<AuthToken> getSession();

    String getRtcxSigDomain();

    void setRtcxSigDomain(String sigDomain);

}

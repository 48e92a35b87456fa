package com.dratanex.network.client;

import app.auth.AuthManager;

import com.dratanex.care.domain.model.impl.User;
import com.dratanex.iot.connect.startup.ComponentInitLambda;
import com.dratanex.iot.connect.startup.UserComponentInitLambda;
import com.dratanex.log.LogLevel;

import functions.NullaryFunction;

import kotlin.Result;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import logging.AppLogger;

import util.ErrorLog;

/**
 * Refresh callback. Returns TRUE only when a new token pair came back and was handled. Every other
 * outcome returns FALSE.
 */
public final class RefreshTokenInvoker implements NullaryFunction {
    public final ApiClientInitializer clientInitializer;
    public final UserComponentInitLambda onRefreshed;
    public final ComponentInitLambda onInvalid;

    public RefreshTokenInvoker(ApiClientInitializer apiClientInitializer, UserComponentInitLambda onRefreshed, ComponentInitLambda onInvalid) {
        this.clientInitializer = apiClientInitializer;
        this.onRefreshed = onRefreshed;
        this.onInvalid = onInvalid;
    }

    @Override
    public final Object invoke() {
        String refresh_token;
        ApiClientInitializer apiClientInitializer = this.clientInitializer;
        UserComponentInitLambda onRefreshed = this.onRefreshed;
        ComponentInitLambda onInvalid = this.onInvalid;
        AuthManager authManager = apiClientInitializer.tokenProvider;
        // If there is no provider or no stored refresh token, an empty string is used, so the
        // request is still sent.
        if (authManager == null || (refresh_token = authManager.getRefreshToken()) == null) {
            refresh_token = "";
        }
        try {
            // runBlocking holds the calling thread until the refresh request finishes.
            Object result = ((Result) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new ClientManager$setOnRefreshToken$1$result$1(refresh_token, null))).unbox_impl();
            Throwable error = Result.exceptionOrNull_impl(result);
            if (error == null) {
                User user = (User) result;
                AuthManager authManager2 = apiClientInitializer.tokenProvider;
                if (authManager2 != null) {
                    // The new pair is stored before onRefreshed runs, so listeners read the
                    // updated token.
                    authManager2.updateToken(user.getToken(), user.getRefreshToken());
                }
                LogLevel logLevel = AppLogger.level;
                AppLogger.log("ClientManager", "token is: " + user.getToken());
                onRefreshed.invoke(user);
                return Boolean.TRUE;
            } else if ((error instanceof ApiException) && ((ApiException) error).getCode() == 100009) {
                AuthManager authManager3 = apiClientInitializer.tokenProvider;
                if (authManager3 != null) {
                    authManager3.clearAuth();
                }
                LogLevel logLevel = AppLogger.level;
                AppLogger.log("ClientManager", "isLoginApp userId is null, token is null");
                onInvalid.invoke(Integer.valueOf(((ApiException) error).getCode()));
                return Boolean.FALSE;
            } else {
                return Boolean.FALSE;
            }
        } catch (Exception exception) {
            LogLevel logLevel = AppLogger.level;
            ErrorLog.logError("Refresh token failed: ", exception.getMessage(), "TokenManager", null);
            return Boolean.FALSE;
        }
    }
}

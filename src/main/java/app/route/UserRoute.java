/*
 * Routes for the account pages, each a nested final class that holds one shared instance and a
 * constant path under "/user/", returned by getPath. The static Login field gives the login route
 * a short name by pointing at UserLoginRoute.instance. Reading Login or any nested instance first
 * initializes that class and its CommonRoute superclass.
 */
package app.route;

/**
 * Only UserPersonalCenterRoute extends UserRoute; the other nested routes extend CommonRoute
 * directly, so an instanceof UserRoute check matches only the personal-center route.
 */
public abstract class UserRoute extends CommonRoute {

    /** The login route, under the name Kotlin callers use. */
    public static final UserLoginRoute Login = UserLoginRoute.instance;

    /**
     * 登录
     */
    public static final class UserLoginRoute extends CommonRoute {

        /**
         * Created when the class is initialized; UserRoute.Login holds this same object.
         */
        public static final UserLoginRoute instance = new UserLoginRoute();

        /**
         * Constant path returned by getPath; it can be read without creating an instance.
         */
        public static final String path = "/user/login";

        @Override
        public final String getPath() {
            return path;
        }
    }


    /**
     * 注册
     */
    public static final class UserRegisterRoute extends CommonRoute {

        public static final UserRegisterRoute instance = new UserRegisterRoute();

        public static final String path = "/user/register";

        @Override
        public final String getPath() {
            return path;
        }
    }


    /**
     * 权限管理
     */
    public static final class UserPermissionRoute extends CommonRoute {

        public static final UserPermissionRoute instance = new UserPermissionRoute();

        public static final String path = "/user/permission";

        @Override
        public final String getPath() {
            return path;
        }
    }


    /**
     * 忘记密码
     */
    public static final class UserForgetPasswordRoute extends CommonRoute {

        public static final UserForgetPasswordRoute instance = new UserForgetPasswordRoute();

        public static final String path = "/user/forget-password";

        @Override
        public final String getPath() {
            return path;
        }
    }


    /**
     * 修改密码
     */
    public static final class UserChangePasswordRoute extends CommonRoute {

        public static final UserChangePasswordRoute instance = new UserChangePasswordRoute();

        public static final String path = "/user/change-password";

        @Override
        public final String getPath() {
            return path;
        }
    }


    /**
     * Route for cancelling a withdrawal, built the same way as its siblings: one shared instance
     * and a fixed path.
     */
    public static final class UserCancelWithdrawRoute extends CommonRoute {

        public static final UserCancelWithdrawRoute instance = new UserCancelWithdrawRoute();

        public static final String path = "/user/cancel-withdraw";

        @Override
        public final String getPath() {
            return path;
        }
    }


    /**
     * 资料信息保护
     */
    public static final class UserInfoProtectionRoute extends CommonRoute {

        public static final UserInfoProtectionRoute instance = new UserInfoProtectionRoute();

        /**
         * The path spells out "information-protection", so callers matching on the string must use
         * this full form.
         */
        public static final String path = "/user/information-protection";

        @Override
        public final String getPath() {
            return path;
        }
    }


    /**
     * 个人中心
     */
    public static final class UserPersonalCenterRoute extends UserRoute {

        /**
         * Shared instance of the one route that is also a UserRoute.
         */
        public static final UserPersonalCenterRoute instance = new UserPersonalCenterRoute();

        public static final String path = "/user/personal-center";

        @Override
        public final String getPath() {
            return path;
        }
    }
}

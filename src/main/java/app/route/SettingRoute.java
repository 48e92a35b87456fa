/*
 * Routes for the settings screens. Each nested final class pairs one shared instance with a
 * constant path under "/setting/", and getPath returns that constant.
 */
package app.route;

import app.ui.base.TypedBase;

/**
 * Adds nothing of its own; each subclass supplies getPath.
 */
public abstract class SettingRoute extends TypedBase {

    /**
     * 语言设置
     */
    public static final class SettingLanguageRoute extends SettingRoute {

        /**
         * Created once, when the nested class is first initialized.
         */
        public static final SettingLanguageRoute instance = new SettingLanguageRoute();
        /**
         * The same string getPath returns, usable without an instance.
         */
        public static final String path = "/setting/language-set";

        @Override
        public final String getPath() {
            return path;
        }
    }


    /**
     * 关于我们
     */
    public static final class SettingAboutRoute extends SettingRoute {

        /**
         * Shared instance; callers reuse it rather than constructing new routes.
         */
        public static final SettingAboutRoute instance = new SettingAboutRoute();
        public static final String path = "/setting/about";

        @Override
        public final String getPath() {
            return path;
        }
    }


    /**
     * 意见反馈
     */
    public static final class SettingFeedbackRoute extends SettingRoute {

        public static final SettingFeedbackRoute instance = new SettingFeedbackRoute();
        public static final String path = "/setting/feedback";

        @Override
        public final String getPath() {
            return path;
        }
    }


    /**
     * 联系我们
     */
    public static final class SettingConnectUsRoute extends SettingRoute {

        /**
         * Shared instance for the contact page; its path follows the same "/setting/" prefix as
         * the three routes above.
         */
        public static final SettingConnectUsRoute instance = new SettingConnectUsRoute();

        public static final String path = "/setting/connect-us";

        @Override
        public final String getPath() {
            return path;
        }
    }
}

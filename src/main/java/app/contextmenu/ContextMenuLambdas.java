/*
 * Two shared composable lambda singletons, each created once at class load with a fixed key: the
 * context menu item composable backed by ContextMenuPreviewLambda and a demo content lambda.
 */
package app.contextmenu;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

import com.dratanex.iot.connect.ui.demo.DemoButtonOrBoxContent;

public final class ContextMenuLambdas {
    public static final ComposableLambdaImpl contextMenuItem;
    public static final ComposableLambdaImpl demoContent;

    static {
        contextMenuItem = new ComposableLambdaImpl(new ContextMenuPreviewLambda(), -1571120048, false);
        demoContent = new ComposableLambdaImpl(new DemoButtonOrBoxContent(1), -1455401925, false);
    }
}

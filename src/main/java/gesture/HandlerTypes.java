/*
 * Holds a fixed static array of nine GestureHandler.a_2 instances, each from a different
 * gesture-handler core class. Their positions follow the order of the initializer.
 */
package gesture;

import com.swmansion.gesturehandler.core.GestureHandler;
import com.swmansion.gesturehandler.core.l_2;

public final class HandlerTypes {
    public static final GestureHandler.a_2<?>[] handlerTypes = {new com.swmansion.gesturehandler.core.e_2.d_2(), new l_2.a_2(), new com.swmansion.gesturehandler.core.c_2.a_2(), new com.swmansion.gesturehandler.core.f_2.b_2(), new com.swmansion.gesturehandler.core.g_2.a_2(), new com.swmansion.gesturehandler.core.i_2.a_2(), new com.swmansion.gesturehandler.core.a_2.a_3(), new com.swmansion.gesturehandler.core.d_2.a_2(), new com.swmansion.gesturehandler.core.b_2.a_2()};
}

/*
 * Tracks gesture handlers by tag, and which view each is attached to, in three SparseArrays kept
 * in step: handlers by handler tag, attached view tag by handler tag, and handler lists by view
 * tag. register adds a handler, attach and detach move it onto and off a view, and dropHandler
 * removes it entirely. Every method locks the registry, and the per-view lists are also locked on
 * the list itself whenever they change.
 */
package gesture;

import android.util.SparseArray;
import android.view.View;

import com.facebook.react.bridge.UiThreadUtil;
import com.swmansion.gesturehandler.core.GestureHandler;

import app.forward.RunnableDispatcher;

import java.util.ArrayList;

public final class HandlerRegistry {
    public final SparseArray<GestureHandler> handlers = new SparseArray<>();
    public final SparseArray<Integer> handlerViewIds = new SparseArray<>();
    public final SparseArray<ArrayList<GestureHandler>> viewHandlers = new SparseArray<>();

    /**
     * Returns false for an unknown tag. Otherwise it detaches first, so the already-attached check
     * in attach passes, then stores actionType in the handler's k field before attaching.
     */
    public final synchronized boolean updateAndAttach(int handlerTag, int viewTag, int actionType) {
        GestureHandler handler = this.handlers.get(handlerTag);
        if (handler == null) {
            return false;
        }
        detach(handler);
        handler.k = actionType;
        attach(viewTag, handler);
        return true;
    }

    public final synchronized void detach(GestureHandler handler) {
        Integer viewTag = this.handlerViewIds.get(handler.d);
        if (viewTag != null) {
            this.handlerViewIds.remove(handler.d);
            ArrayList<GestureHandler> list = this.viewHandlers.get(viewTag.intValue());
            if (list != null) {
                synchronized (list) {
                    list.remove(handler);
                }
                // Removes the view's entry once its list is empty, so viewHandlers never keeps
                // empty lists; attach creates a fresh list later.
                if (list.size() == 0) {
                    this.viewHandlers.remove(viewTag);
                }
            }
        }
        // Only when the handler's e field is set, a RunnableDispatcher built with the handler and
        // 22 is run on the UI thread.
        if (handler.e != null) {
            UiThreadUtil.runOnUiThread(new RunnableDispatcher(handler, 22));
        }
    }

    public final synchronized void dropHandler(int handlerTag) {
        GestureHandler handler = this.handlers.get(handlerTag);
        if (handler != null) {
            detach(handler);
            this.handlers.remove(handlerTag);
        }
    }

    public final synchronized GestureHandler getHandler(int handlerTag) {
        return this.handlers.get(handlerTag);
    }

    /**
     * Returns the live list that attach and detach change, not a copy, or null when nothing is
     * attached to the view's id; this class locks that list whenever it adds or removes.
     */
    public final ArrayList<GestureHandler> getHandlersForView(View view) {
        ArrayList<GestureHandler> list;
        synchronized (this) {
            int viewTag = view.getId();
            list = this.viewHandlers.get(viewTag);
        }
        return list;
    }

    public final synchronized void register(GestureHandler handler) {
        this.handlers.put(handler.d, handler);
    }

    /**
     * Throws IllegalStateException if the handler already maps to a view, so each handler is
     * attached to at most one view at a time.
     */
    public final synchronized void attach(int viewTag, GestureHandler handler) {
        if (this.handlerViewIds.get(handler.d) != null) {
            throw new IllegalStateException("Handler " + handler + " already attached");
        }
        this.handlerViewIds.put(handler.d, viewTag);
        ArrayList<GestureHandler> list = this.viewHandlers.get(viewTag);
        if (list == null) {
            // A new list starts with capacity one because it is created holding only this handler.
            ArrayList<GestureHandler> newList = new ArrayList<>(1);
            newList.add(handler);
            this.viewHandlers.put(viewTag, newList);
        } else {
            synchronized (list) {
                list.add(handler);
            }
        }
    }
}

/*
 * Keeps one process-wide static list of registered handlers and broadcasts a copy of a message to
 * each of them. Every instance shares the list, so a handler joins with addSelf, must leave with
 * removeSelf before its owner goes away, and can broadcast from any instance. Access to the list
 * is synchronized on the list itself.
 */
package com.renvitia.inticaremr.lib.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

public class BaseHandler extends Handler {

    /**
     * 注册的handler对象
     */
    private static final List<Handler> handlers = new Vector<Handler>();


    protected Context context;

    public BaseHandler() {

    }

    public BaseHandler(Context context) {
        this.context = context;
    }


    public void addSelf(Handler h) {
        synchronized (BaseHandler.handlers) {
            BaseHandler.handlers.add(h);
        }
    }

    /**
     * 移除注册的handler
     *
     * @param o
     * @return
     */
    public boolean removeSelf(Handler o) {
        synchronized (BaseHandler.handlers) {
            // Returns false when the list is empty or h was never added.
            if (BaseHandler.handlers.size() > 0) {
                return BaseHandler.handlers.remove(o);
            }
        }
        return false;
    }

    /**
     * 广播
     *
     * @param msg
     */
    public void sendMsg(Message msg) {
        // Each handler needs its own Message because a Message can be queued only once; only what
        // and obj are copied, so arg1, arg2 and data are dropped.
        if (BaseHandler.handlers.size() > 0) {
            Message tempMsg = Message.obtain();
            synchronized (BaseHandler.handlers) {
                for (Handler h : BaseHandler.handlers) {
                    tempMsg.what = msg.what;
                    tempMsg.obj = msg.obj;
                    h.sendMessage(tempMsg);
                    tempMsg = h.obtainMessage();
                }
            }
        }
    }

    /**
     * 广播
     *
     * @param msg
     */
    public void sendProcessMsg(Message msg) {
        if (BaseHandler.handlers.size() > 0) {
            synchronized (BaseHandler.handlers) {
                for (Handler h : BaseHandler.handlers) {
                    // Message.obtain(msg) copies the whole message, including arg1, arg2 and data,
                    // unlike sendMsg.
                    h.sendMessage(Message.obtain(msg));
                }
            }
        }
    }

    /**
     * 清除之前注册的handler
     */
    public void clear() {
        synchronized (BaseHandler.handlers) {
            handlers.clear();
        }
    }

}

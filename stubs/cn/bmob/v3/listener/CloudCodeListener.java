package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob SDK's cloud function callback.
 */
public abstract class CloudCodeListener {
    public abstract void done(Object result, BmobException e);
}

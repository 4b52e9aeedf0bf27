package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;

/**
 * Stand-in for the Bmob SDK's cloud function call: answers what {@link BmobServer} holds under the
 * function's name, or an error when it holds nothing.
 */
public class AsyncCustomEndpoints {

    public void callEndpoint(final String name, final CloudCodeListener listener) {
        final boolean found = BmobServer.hasFunction(name);
        final Object result = BmobServer.functionResult(name);
        BmobServer.answer(new Runnable() {
            @Override
            public void run() {
                if (found) {
                    listener.done(result, null);
                } else {
                    listener.done(null, new BmobException(404, "cloud function " + name + " not found"));
                }
            }
        });
    }
}

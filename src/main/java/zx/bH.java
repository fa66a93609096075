package zx;

import java.util.concurrent.TimeUnit;

// 延时事件：delay 秒后分发模型，R.b(model) 可在此前取消
public class bH {

    public bH(Object model, int delay) {
        R.PENDING.put(model, R.EXECUTOR.schedule(() -> {
            R.PENDING.remove(model);
            R.a(model);
        }, delay, TimeUnit.SECONDS));
    }
}

/*
 * Hook that turns a request with a stop field into a failure before the call and stores each
 * result afterwards in seen.
 */
package example;

import com.velsavan.ZenData;
import com.velsavan.ZenResult;
import com.velsavan.interfaces.IHook;

public class AuditHook implements IHook {

    public static volatile ZenResult seen;

    @Override
    public ZenResult before(ZenData data) {
        return data.get("stop") == null ? null : ZenResult.fail("stopped");
    }

    @Override
    public void after(ZenData data, ZenResult result) {
        seen = result;
    }
}

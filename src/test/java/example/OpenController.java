/*
 * Anonymous controller that tests call to see what ZenData exposes and how method types,
 * exceptions and hooks behave.
 */
package example;

import com.velsavan.ZenController;
import com.velsavan.ZenData;
import com.velsavan.annotation.AccessRole;
import com.velsavan.annotation.MethodType;
import com.velsavan.annotation.ZenHook;
import com.velsavan.enums.ZenMethod;
import com.velsavan.enums.ZenRole;
import com.velsavan.kit.IOKit;

import java.util.LinkedHashMap;
import java.util.Map;

@AccessRole(ZenRole.ANONYMITY)
public class OpenController extends ZenController {

    @MethodType(ZenMethod.ALL)
    public Map<String, Object> echo(ZenData d) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("fields", d.toString());
        map.put("method", d.method());
        map.put("path", d.path());
        map.put("ip", d.getIP());
        map.put("q", d.query("q"));
        map.put("h", d.header("X-H"));
        map.put("session", d.session().get("k"));
        map.put("page", d.getPageNumber() + "/" + d.getPageSize());
        map.put("body", d.getBody());
        return map;
    }

    /**
     * Reads the uploaded file's content as a string.
     */
    public String file(ZenData d) throws Exception {
        return IOKit.readToString(d.getFile());
    }

    @MethodType(ZenMethod.JSONP)
    public String jsonp() {
        return "j";
    }

    public String boom() {
        // The thrown message is what callers receive as msg.
        throw new IllegalStateException("boom");
    }

    /**
     * Runs with the hook registered as audit around it.
     */
    @ZenHook("audit")
    public String hooked() {
        return "ran";
    }
}

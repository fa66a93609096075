/*
 * Controller for signed callers; call runs checkOAuth on the request, then answers ok.
 */
package example;

import com.velsavan.ZenController;
import com.velsavan.ZenData;
import com.velsavan.annotation.AccessRole;
import com.velsavan.enums.ZenRole;

@AccessRole(ZenRole.SIGNATURE)
public class SignController extends ZenController {

    public String call(ZenData d) {
        checkOAuth(d);
        return "ok";
    }
}

/*
 * Controller whose methods require the admin role; who answers the caller's uid.
 */
package example;

import com.velsavan.ZenController;
import com.velsavan.ZenData;
import com.velsavan.annotation.AccessRole;
import com.velsavan.enums.ZenRole;

@AccessRole(ZenRole.ADMIN)
public class AdminController extends ZenController {

    public String who(ZenData d) {
        return d.getUid();
    }
}

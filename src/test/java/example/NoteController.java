/*
 * Anonymous controller that turns requests into data operations run by the engine.
 */
package example;

import com.velsavan.ZenController;
import com.velsavan.ZenData;
import com.velsavan.ZenResult;
import com.velsavan.annotation.AccessRole;
import com.velsavan.domain.api.ApiSchema;
import com.velsavan.enums.ZenRole;
import com.velsavan.kit.ConfigKit;

@AccessRole(ZenRole.ANONYMITY)
public class NoteController extends ZenController {

    // POST /note/add {"title": "..."}: inserts a note, answers its id
    public ZenResult add(ZenData data) {
        // An insert schema on table note is executed with the request data by the configured
        // engine, and the engine's result is returned unchanged.
        ApiSchema api = new ApiSchema();
        api.setType("insert");
        api.setTable("note");
        return ConfigKit.getZenEngine().execute(api, data);
    }
}

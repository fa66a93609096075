/*
 * Handler that adds each DatavDO it is given to SEEN, a static queue that tests poll for
 * deliveries.
 */
package example;

import com.velsavan.domain.DatavDO;
import com.velsavan.interfaces.IEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DatavEvent implements IEvent<DatavDO> {

    public static final BlockingQueue<DatavDO> SEEN = new LinkedBlockingQueue<>();

    @Override
    public void execute(DatavDO model) {
        SEEN.add(model);
    }
}

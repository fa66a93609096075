/*
 * Keeps a flow's configuration as JSON under the config key flow.<type> for the current app.
 * setStep reads, changes and writes it back, and creates a config holding only the type when none
 * is stored.
 */
package zx;

import com.velsavan.domain.FlowConfig;
import com.velsavan.kit.JsonKit;

// 流程配置，存于配置表的 flow.<type>
public class FlowStore {

    // 读取流程配置
    public static FlowConfig get(String type) {
        return JsonKit.parse(ConfigStore.get("flow." + type, AppEnv.selfApp()), FlowConfig.class);
    }

    // 更新流程步骤
    public static void setStep(String type, int step) {
        FlowConfig config = get(type);
        if (config == null) {
            config = new FlowConfig();
            config.setType(type);
        }
        config.setStep(step);
        ConfigStore.put("flow." + type, JsonKit.stringify(config), AppEnv.selfApp());
    }
}

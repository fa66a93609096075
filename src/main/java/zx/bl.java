package zx;

import com.velsavan.domain.FlowConfig;
import com.velsavan.kit.JsonKit;

// 流程配置，存于配置表的 flow.<type>
public class bl {

    // 读取流程配置
    public static FlowConfig b(String type) {
        return JsonKit.parse(bg.b("flow." + type, at.h()), FlowConfig.class);
    }

    // 更新流程步骤
    public static void a(String type, int step) {
        FlowConfig config = b(type);
        if (config == null) {
            config = new FlowConfig();
            config.setType(type);
        }
        config.setStep(step);
        bg.b("flow." + type, JsonKit.stringify(config), at.h());
    }
}

/*
 * Guards and runs controller methods in three steps: check decides whether the request may go on
 * and may pick a hook, invoke calls the method and wraps its return value, and after lets the hook
 * see the result. A CheckResult carries whether to stop, the result to send when stopping, and the
 * hook instance, which is how the hook picked in check reaches after.
 */
package zx;

import com.velsavan.ZenData;
import com.velsavan.ZenResult;
import com.velsavan.domain.CheckResult;
import com.velsavan.domain.ZenUser;
import com.velsavan.enums.ZenException;
import com.velsavan.enums.ZenMethod;
import com.velsavan.enums.ZenRole;
import com.velsavan.interfaces.IHook;
import com.velsavan.interfaces.ITenantCheck;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// 控制器方法的检查与调用
public class Invoker {

    // 请求方式、租户、角色与钩子检查
    public static CheckResult check(ZenData data, ZenRole role, ZenMethod method, String hook) {
        String requestMethod = data.method();
        // ALL accepts any request method. JSONP methods also accept GET requests.
        boolean methodOk = method == ZenMethod.ALL || method.equals(requestMethod)
                || (method == ZenMethod.JSONP && ZenMethod.GET.equals(requestMethod));
        if (!methodOk) return end(ZenException.METHOD_ERROR.asResult());
        if (Config.isMultiTenant() && data.tenantInvalid()) return end(ZenException.EXPIRE_FAIL.asResult());
        ITenantCheck tenantCheck = Registry.getTenantCheck();
        if (tenantCheck != null && !tenantCheck.execute(data)) return end(ZenException.NO_PERMISSION.asResult());
        // Anonymous and signature endpoints skip the login check. Other endpoints need a user
        // whose numeric role is at least role.value(), so a user with role 1 is refused where the
        // required value is 2.
        if (role != ZenRole.ANONYMITY && role != ZenRole.SIGNATURE) {
            ZenUser user = data.getUser();
            if (user == null) return end(ZenException.NO_LOGIN.asResult());
            if (user.getRole() < role.value()) return end(ZenException.NO_PERMISSION.asResult());
        }
        IHook zenHook = hook == null ? null : BeanContainer.instance().getHook(hook);
        // A non-null result from before stops the call and becomes the response. The hook is kept
        // in the CheckResult either way.
        ZenResult result = zenHook == null ? null : zenHook.before(data);
        return new CheckResult(result != null, result, zenHook);
    }

    /**
     * Stops the request with the given result and no hook.
     */
    private static CheckResult end(ZenResult result) {
        return new CheckResult(true, result, null);
    }

    // 调用方法：无参或以 ZenData 为参数；非 ZenResult 的返回值作为成功数据
    public static ZenResult invoke(Method method, Object controller, ZenData data) throws Exception {
        Object value;
        try {
            // A method with no parameters is called without arguments. Any other method gets the
            // ZenData as its single argument.
            value = method.getParameterCount() == 0 ? method.invoke(controller) : method.invoke(controller, data);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the method's own exception. An Error
            // or other non-Exception cause stays wrapped in the InvocationTargetException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        // A plain return value, null included, is wrapped as success data.
        return value instanceof ZenResult ? (ZenResult) value : ZenResult.success(value);
    }

    // 后处理：没有匹配的方法为 RESOURCE_NOT_FOUND；钩子查看结果
    public static ZenResult after(CheckResult check, ZenData data, ZenResult result) {
        // A null check means no method matched the request.
        if (check == null) return ZenException.RESOURCE_NOT_FOUND.asResult();
        if (check.getHook() != null) check.getHook().after(data, result);
        return result;
    }
}

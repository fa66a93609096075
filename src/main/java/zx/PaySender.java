/*
 * Turns a ZenPay into a PayDO with a fresh short id and the paying uid, stores it through
 * PayStore, and returns the id. No payment is carried out here.
 */
package zx;

import com.velsavan.ZenPay;
import com.velsavan.domain.PayDO;
import com.velsavan.kit.StringKit;

// 支付提交：存为待处理支付，由框架外的支付渠道处理
public class PaySender {

    // 存入支付并返回其 id
    public static String submit(ZenPay pay, String uid) {
        PayDO p = new PayDO();
        p.setId(StringKit.shortId());
        p.setOrderId(pay.getOrderId());
        p.setChannel(pay.getChannel());
        p.setAmount(pay.getAmount());
        p.setType(pay.getType());
        p.setScene(pay.getScene());
        p.setAppId(pay.getAppId());
        p.setOpenId(pay.getOpenId());
        p.setAttach(pay.getAttach());
        p.setUid(uid);
        PayStore.insert(p);
        return p.getId();
    }
}

/*
 * Static facade over PayStore for payment records: lookup by payment or order ID, status queries,
 * trade ID and result recording, and status changes. The named transitions write fixed codes:
 * finish writes 2, fail 3 and affirm 4. These are PayStore's codes; MessageKit writes 4 from its
 * fail, while here affirm writes it.
 */
package com.velsavan.kit;

import com.velsavan.domain.PayDO;

import java.util.List;
import java.util.Map;

import zx.PayStore;

/**
 * @apiNote: 支付工具
 */
public class PayKit {

    private PayKit() {
        
    }

    /**
     * 删除支付信息
     */
    public static void remove(String payId) {
        PayStore.remove(payId);
    }

    /**
     * 获取支付信息
     */
    public static PayDO get(String payId) {
        return PayStore.get(payId);
    }

    /**
     * 根据订单ID获取支付信息
     */
    public static PayDO getByOrderId(String orderId, int type) {
        return PayStore.getByOrderId(orderId, type);
    }

    /**
     * 支付是否已经完成
     */
    public static boolean isFinished(String payId) {
        return PayStore.isFinished(payId);
    }

    /**
     * 过滤并返回已完成的支付ID
     */
    public static List<String> isFinished(List<String> payIds) {
        // Despite sharing the name isFinished, this overload returns the subset of the given IDs
        // that PayStore reports finished, not a boolean.
        return PayStore.filterFinished(payIds);
    }

    /**
     * 支付完成
     */
    public static void finish(String payId) {
        PayStore.updateStatus(payId, 2);
    }

    /**
     * 支付完成并记录结果
     */
    public static void finish(String payId, Map<String, Object> result) {
        // This overload hands the result map to PayStore.finish instead of writing status 2 itself
        // as finish(payId) does.
        PayStore.finish(payId, result);
    }

    /**
     * 设置TradeID
     */
    public static void setTradeId(String id, String tradeId) {
        PayStore.setTradeId(id, tradeId);
    }

    /**
     * 支付失败
     */
    public static void fail(String payId) {
        PayStore.updateStatus(payId, 3);
    }

    /**
     * 确认支付
     */
    public static void affirm(String payId) {
        PayStore.updateStatus(payId, 4);
    }

    /**
     * 查看支付队列
     */
    public static List<PayDO> queue() {
        return PayStore.queue();
    }

    /**
     * 根据支付状态查询支付记录
     */
    public static List<PayDO> queryByStatus(int status) {
        return PayStore.queryByStatus(status);
    }

    /**
     * 获取待确认支付
     */
    public static List<PayDO> unaffirm() {
        return PayStore.unaffirm();
    }

    /**
     * 更新支付状态
     */
    public static void updateStatus(String payId, int status) {
        // Writes any status directly, bypassing the named transitions above, so callers supply a
        // code from the same set.
        PayStore.updateStatus(payId, status);
    }

}

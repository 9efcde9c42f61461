// Stand-in for the Xiaomi game-center SDK's order.
package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stores order fields unchecked; only order ID and amount are readable.
 */
public class MiBuyInfo {
    private String cpOrderId;
    private String cpUserInfo;
    private String productCode;
    private int amount;
    private int count;

    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public String getCpOrderId() { return cpOrderId; }
    public void setCpUserInfo(String cpUserInfo) { this.cpUserInfo = cpUserInfo; }
    public void setProductCode(String productCode) { this.productCode = productCode; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getAmount() { return amount; }
    public void setCount(int count) { this.count = count; }
}

/*
 * Holds one payment order's details: the order id, a third-party order id, the pay option, the
 * product id and name, the product count, the scene and the pay amount. The constructor sets all
 * eight fields at once. Each field has a plain getter and setter with no checks, so null strings
 * and zero or negative numbers are stored as given. The empty-string defaults never survive
 * construction, because the constructor overwrites every string field, even with null. The unit of
 * PayAmount and the meaning of Scene are not fixed here, so callers must agree on them.
 */
package com.fensatec.data;

public class FNPayData {
    private String OrderId = "";
    private String ThirdOrderId = "";
    private String PayOption = "";
    private String ProductId = "";
    private String ProductName = "";
    private int ProductCount;
    private int Scene;
    private int PayAmount;

    public FNPayData(String OrderId, String ThirdOrderId, String PayOption, String ProductId, String ProductName, int ProductCount, int Scene, int PayAmount) {
        this.OrderId = OrderId;
        this.ThirdOrderId = ThirdOrderId;
        this.PayOption = PayOption;
        this.ProductId = ProductId;
        this.ProductName= ProductName;
        this.ProductCount = ProductCount;
        this.Scene = Scene;
        this.PayAmount = PayAmount;
    }


    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getThirdOrderId() {
        return ThirdOrderId;
    }

    public void setThirdOrderId(String thirdOrderId) {
        ThirdOrderId = thirdOrderId;
    }

    public String getPayOption() {
        return PayOption;
    }

    public void setPayOption(String payOption) {
        PayOption = payOption;
    }

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public int getProductCount() {
        return ProductCount;
    }

    public void setProductCount(int productCount) {
        ProductCount = productCount;
    }

    public int getScene() {
        return Scene;
    }

    public void setScene(int scene) {
        Scene = scene;
    }

    public int getPayAmount() {
        return PayAmount;
    }

    public void setPayAmount(int payAmount) {
        PayAmount = payAmount;
    }

}

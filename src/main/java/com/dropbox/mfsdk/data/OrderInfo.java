/*
 * Data of the /api/order answer: the server's order id.
 */
package com.dropbox.mfsdk.data;

public class OrderInfo {
    public String order_id;
}

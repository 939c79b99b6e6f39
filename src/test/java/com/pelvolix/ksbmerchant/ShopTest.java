package com.pelvolix.ksbmerchant;

import org.json.JSONArray;
import org.junit.Before;

/** Tests of a merchant whose shop is completed: the seed's two platform orders (ELE, MT) wait in tab "0". */
public abstract class ShopTest extends AppTest {
    static final String PHONE = "13800000001";
    protected String spId;

    /**
     * Runs before every test of a subclass, so each test starts logged in as this merchant with
     * its shop details completed.
     */
    @Before
    public void completedShop() throws Exception {
        spId = register(PHONE, "secret1");
        completeInfo(spId, "张记小吃");
        logIn(PHONE, "secret1");
    }

    /** n orders placed, published and picked up: each takes its fee of 5 from the wallet. */
    void deliver(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            post("/mobile/order/sp/save", params("sp_id", spId, "sp_x", "120.1655", "sp_y", "30.2771",
                    "buyer_phone", "13700000005", "buyer_address", "武林广场", "buyer_x", "120.1628",
                    "buyer_y", "30.2735", "order_source", "KSB"));
            // Tab "0" also holds the seed's two platform orders, so this takes item 0 to be the
            // order just saved.
            JSONArray waiting = post("/mobile/order/sp/query", params("sp_id", spId, "status", "0")).getJSONArray("obj");
            String id = waiting.getJSONObject(0).getString("id");
            // The order is published before it is picked up.
            post("/mobile/order/sp/publish", params("sp_id", spId, "id", id));
            post("/mobile/order/sp/pickup", params("sp_id", spId, "id", id));
        }
    }
}

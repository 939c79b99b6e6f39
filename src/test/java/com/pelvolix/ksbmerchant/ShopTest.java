package com.pelvolix.ksbmerchant;

import org.junit.Before;

/** Tests of a merchant whose shop is completed: the seed's two platform orders (ELE, MT) wait in tab "0". */
public abstract class ShopTest extends AppTest {
    static final String PHONE = "13800000001";
    protected String spId;

    @Before
    public void completedShop() throws Exception {
        spId = register(PHONE, "secret1");
        completeInfo(spId, "张记小吃");
        logIn(PHONE, "secret1");
    }
}

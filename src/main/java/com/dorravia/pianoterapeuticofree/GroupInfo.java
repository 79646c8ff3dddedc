package com.dorravia.pianoterapeuticofree;

import java.util.ArrayList;

/**
 * A group of TerapiaInChiaroActivity's list: one medicine at one time of day, with its texts.
 */
public class GroupInfo {
    private String name;
    private ArrayList<ChildInfo> productList = new ArrayList<ChildInfo>();

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public ArrayList<ChildInfo> getProductList() {
        return productList;
    }
    public void setProductList(ArrayList<ChildInfo> productList) {
        this.productList = productList;
    }
}

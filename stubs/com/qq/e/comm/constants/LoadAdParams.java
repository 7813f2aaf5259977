// Stand-in for the GDT (优量汇) ads SDK's LoadAdParams (stubs/).
package com.qq.e.comm.constants;

import java.util.Map;

public class LoadAdParams {
    public void setDevExtra(Map<String, String> devExtra) {
    }
}

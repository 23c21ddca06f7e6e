// Stand-in for Fabric: keeps the kits it is started with and does nothing else.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> KITS = new ArrayList<>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        KITS.addAll(Arrays.asList(kits));
        return new Fabric();
    }
}

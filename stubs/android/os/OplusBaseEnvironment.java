// Stand-in for the OEM framework class android.os.OplusBaseEnvironment, written from its callers.
package android.os;

import java.io.File;

public class OplusBaseEnvironment {

    public static File getMyCompanyDirectory() {
        return new File("/my_company");
    }
}

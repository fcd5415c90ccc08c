package ralneRia.engine;

import android.content.Intent;

public interface ActivityStarter {
    boolean startActivity(Intent intent);
}

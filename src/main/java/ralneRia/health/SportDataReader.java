/*
 * Hands each read request to a new ReadDataTask run on the app executor; results arrive only
 * through the callback.
 */
package ralneRia.health;

import com.heytap.databaseengine.apiv3.DataReadRequest;
import com.heytap.databaseengine.apiv3.data.DataSet;

import java.util.List;

import ralneRia.core.Callback;
import ralneRia.executor.AppExecutors;

public class SportDataReader {

  /**
   * 读取数据
   */
  public void readData(DataReadRequest request, Callback<List<DataSet>> callback) {
    AppExecutors.getExecutor().execute(new ReadDataTask(request, callback));
  }
}

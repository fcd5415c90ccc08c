/*
 * Checks a health data read request and the installed health app's version, then reads through the
 * sport health service, collecting the data sets it delivers in pages. Results are reported once
 * through the callback: the collected list on success, or a numeric code for a bad time range, an
 * old app, a nonzero result code, or an exception passed to onError.
 */
package ralneRia.health;

import android.content.pm.PackageManager;

import com.heytap.databaseengine.apiv2.ISportHealthManager;
import com.heytap.databaseengine.apiv3.DataReadRequest;
import com.heytap.databaseengine.apiv3.data.DataSet;
import com.heytap.databaseengine.callback.IDataReadResultListener;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import ralneRia.core.AppContext;
import ralneRia.core.Callback;
import ralneRia.task.ErrorHandlingTask;
import ralneRia.task.ServiceManager2;

class ReadDataTask extends ErrorHandlingTask {

  private final DataReadRequest request;
  private final Callback<List<DataSet>> callback;

  public ReadDataTask(DataReadRequest request, Callback<List<DataSet>> callback) {
    this.request = request;
    this.callback = callback;
  }

  @Override
  public void onError(Exception e) {
    e.getMessage();
    // Matching uses exact class equality, so subclasses of these exceptions fall through to the
    // generic code 100003.
    if (e.getClass().equals(PackageManager.NameNotFoundException.class)) {
      callback.onFailure(100007);
    } else if (e.getClass().equals(IllegalStateException.class)){
      callback.onFailure(100008);
    } else {
      callback.onFailure(100003);
    }
  }

  @Override
  public void doWork() throws Exception {
    long startTime = request.getStartTime();
    long endTime = request.getEndTime();
    // The range must not be reversed, must end no later than the end of today and may span at most 30 days.
    boolean isValidTimeRange = 0L <= startTime && startTime <= endTime
        && endTime <= LocalDate.now().atStartOfDay().plusDays(1L)
            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1L
        && endTime - startTime <= 2592000000L;
    // The span limit 2592000000 ms is 30 × 86,400,000 ms, so a range of exactly 30 days passes and
    // one millisecond more fails. The end bound is one millisecond before the next local midnight
    // in the system zone.
    if (!isValidTimeRange) {
      callback.onFailure(100001);
      return;
    }
    // getPackageInfo throws NameNotFoundException when the package is absent, the type onError
    // maps to 100007. An installed but older version is reported here as 100008.
    if (AppContext.getContext().getPackageManager().getPackageInfo("com.heytap.health", 0).versionCode < 3120000) {
      callback.onFailure(100008);
      return;
    }
    // Shared with the listener across its calls; it grows as pages arrive and is handed to
    // onSuccess as is.
    final List<DataSet> resultList = new ArrayList<>();

    ServiceManager2.getInstance().getService(ISportHealthManager.class).readv2(request,new IDataReadResultListener.Stub() {

      @Override
      public void onResult(List list, int resultCode, int status) {
        boolean isFinish = true;
        // Status 3 appends points to the last collected set and status 4 adds new sets; both mean
        // more results follow. Any other status ends the read and reports exactly once.
        if (status == 3) {
          // Continuation of the last data set: append its points.
          DataSet dataSet = (DataSet) resultList.get(resultList.size() - 1);
          dataSet.getDataPoints().addAll(((DataSet)list.get(0)).getDataPoints());
          isFinish = false;
        }
        else if (status == 4) {
          resultList.addAll(list);
          isFinish = false;
        }
        if (isFinish) {
          // A nonzero result code becomes the failure code, and any sets already collected are not
          // delivered.
          if (resultCode != 0) {
            callback.onFailure(resultCode);
          } else {
            callback.onSuccess(resultList);
          }
        }
      }
    });
  }
}

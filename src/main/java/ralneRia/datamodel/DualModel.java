/*
 * Content-provider model whose mode picks its source: mode 0 observes calendar data and every
 * other mode observes health data. In calendar mode each newly registered engine's where clause is
 * rewritten. An event_index clause becomes a row limit, the remaining clauses are appended to the
 * URI, and where is cleared. transformValue then formats the long dtstart and dtend calendar
 * columns through LockUtil.formatTime using the model's context.
 */
package ralneRia.datamodel;

import android.text.TextUtils;

import com.renrenix.engine.model.BaseContentProviderModel;
import com.renrenix.engine.model.ContentProviderInfo;
import ralneRia.compat.LockUtil;

public class DualModel extends BaseContentProviderModel {
    public final int mode;

    public DualModel(int mode) {
        this.mode = mode;
        if (mode != 1) {
            this.deepThinkerModel = true;
        } else {
            this.deepThinkerModel = true;
        }
    }

    @Override
    protected String getObserverUri() {
        if (this.mode == 0) {
            return CalendarUri.URI;
        }
        return HealthUri.URI;
    }

    @Override
    protected void onEngineRegistered(ContentProviderInfo contentProviderInfo) {
        if (this.mode != 0) {
            return;
        }
        // Default is one row when no event_index clause is given or it fails to parse.
        setRowLimit(1);
        if (!TextUtils.isEmpty(contentProviderInfo.where)) {
            // Splits only on the exact lowercase " and " and strips every space from each clause.
            // With several event_index clauses, the last one wins.
            String[] clauses = contentProviderInfo.where.split(" and ");
            StringBuilder sb = new StringBuilder();
            String indexClause = null;
            boolean first = true;
            for (String clause : clauses) {
                String trimmed = clause.replaceAll(" ", "");
                if (trimmed.contains("event_index")) {
                    indexClause = trimmed;
                } else {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(" and ");
                    }
                    sb.append(trimmed);
                }
            }
            if (!TextUtils.isEmpty(indexClause)) {
                try {
                    // Example: "event_index = 2 and allDay = 0" gives the clause "event_index=2",
                    // so the limit is 3 and sb holds "allDay=0". If the number fails to parse, the
                    // stack trace is printed and the limit stays 1.
                    setRowLimit(Integer.parseInt(indexClause.substring(indexClause.lastIndexOf("=") + 1).replaceAll(" ", "")) + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sb.length() != 0) {
                // Non-index clauses travel as a query suffix, e.g. uri + "&allDay=0"; where is
                // then nulled so only the URI and row limit carry the filter.
                contentProviderInfo.uri = contentProviderInfo.uri + "&" + sb.toString();
            }
            contentProviderInfo.where = null;
        }
    }

    @Override
    protected String transformValue(String uri, String column, String type, String value) {
        // column and type must be non-null here, since equals is called on them directly.
        if (this.mode == 0 && uri != null && uri.contains(CalendarUri.URI) && ((column.equals("dtstart") || column.equals("dtend")) && type.equals("long"))) {
            value = LockUtil.formatTime(value, this.context);
        }
        return value;
    }
}

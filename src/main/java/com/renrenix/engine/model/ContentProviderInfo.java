/*
 * Holds one content-provider query registration for a script engine: the URI, condition, columns,
 * selection pieces, ordering and the engine whose variables receive results. The arrays variables,
 * variableColumns and columnTypes are read in parallel by index. Query code fills
 * variableColumnsValueMap, keyed by variable name, and that map is later read when values are
 * pushed into the engine.
 */
package com.renrenix.engine.model;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import ralneRia.clock.ScriptContext;
import ralneRia.expression.ExpressionValue;

public class ContentProviderInfo {
    public ExpressionValue conditionExp;
    public String condition;
    public String[] variableColumns;
    public BaseContentProviderModel.VariableBinding variableRecord;
    public BaseContentProviderModel.ParsedSelection whereExpEntity;
    @NonNull
    public final ScriptContext engine;
    public String[] columns;
    public String where;
    public String whereExp;
    public String[] args;
    public String order;
    /**
     * Name of the engine variable that WeatherModel sets to 1 or 0, depending on whether any
     * values were found.
     */
    public String countName;
    public String[] variables;
    public String[] columnTypes;
    public String uri;
    /**
     * Concurrent because a worker thread writes query results into it while the main thread
     * iterates it to apply them.
     */
    public ConcurrentHashMap<String, String> variableColumnsValueMap = new ConcurrentHashMap<>();
    public ContentProviderInfo(@NonNull ScriptContext engine, String uri, String condition, String[] columns, String where, String whereExp, String[] args, String order, String countName, String[] variables, String[] variableColumns, String[] columnTypes) {
        this.engine = engine;
        this.uri = uri;
        this.condition = condition;
        this.columns = columns;
        this.where = where;
        this.whereExp = whereExp;
        this.args = args;
        this.order = order;
        this.countName = countName;
        this.variables = variables;
        this.variableColumns = variableColumns;
        this.columnTypes = columnTypes;
    }

    @Override
    public String toString() {
        return "ContentProviderInfo{mEngine=" + this.engine +
                ", mUri='" + this.uri + '\'' +
                ", mColumns=" + Arrays.toString(this.columns) +
                ", mWhere='" + this.where + '\'' +
                ", mWhereExp='" + this.whereExp + '\'' +
                ", mArgs=" + Arrays.toString(this.args) +
                ", mOrder='" + this.order + '\'' +
                ", mCountName='" + this.countName + '\'' +
                ", mVariables=" + Arrays.toString(this.variables) +
                ", mVariableColumns=" + Arrays.toString(this.variableColumns) +
                ", mColumnTypes=" + Arrays.toString(this.columnTypes) +
                ", mVariableColumnsValueMap=" + this.variableColumnsValueMap +
                ", mWhereExpEntity=" + this.whereExpEntity +
                ", mVariableRecord=" + this.variableRecord +
                ", mCondition='" + this.condition + '\'' +
                ", mConditionExp=" + this.conditionExp +
                '}';
    }
}

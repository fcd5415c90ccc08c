/*
 * Builds a list of values from a VarArray element and binds named variables to entries of it
 * through index expressions. Var children look up or create variables in the manager and record
 * each index expression; Item children append one value each, taken literally or from a string or
 * numeric expression. At the closing VarArray tag every variable gets an index expression whose
 * listener copies the indexed value into the variable, while item listeners rewrite their slot and
 * push it to matching variables. values and expressions hold one entry per Item in the same order,
 * and variables, the index texts and assignments hold one entry per Var.
 */
package ralneRia.provider;

import android.text.TextUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.compat.StatisticsUtils;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;

/**
 * VarArray 是一个变量的壳。
 */
public class VarArrayDefinition implements ExpressionValue.ExpressionListener, StringExpression.Listener {

    /**
     * 变量管理器
     */
    private VariableManager manager;

    /**
     * 变量
     */
    private ArrayList<Variable> variables;

    /**
     * 数据。
     */
    private ArrayList<String> values;

    /**
     * 可能存在的表达式。
     */
    private ArrayList<StringExpression> expressions;

    /**
     * 各变量的索引表达式。
     */
    private ArrayList<ExpressionValue> assignments;

    /**
     * 数组元素类型。
     */
    private String type;

    /**
     * VarArrayDefinition
     *
     * @param manager manager
     */
    public VarArrayDefinition(VariableManager manager) {
        this.manager = manager;
        this.variables = new ArrayList<>();
        this.values = new ArrayList<>();
        this.expressions = new ArrayList<>();
        this.assignments = new ArrayList<>();
    }

    /**
     * 解析 VarArray 节点。
     *
     * @param parser parser
     * @return 是否解析成功
     */
    public boolean parseVarArray(XmlPullParser parser) {
        try {
            boolean constant;
            int index;
            // The type applies to every Var in the element and decides how Items are read: only
            // "string", ignoring case, sends every Item through a StringExpression.
            this.type = parser.getAttributeValue(null, "type");

            int eventType = parser.next();
            // Holds index expression texts in Var order, so the end-tag loop pairs the i-th text
            // with the i-th variable.
            ArrayList<String> indices = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("Var".equalsIgnoreCase(parser.getName())) {
                            String name = parser.getAttributeValue(null, "name");
                            String isConst = parser.getAttributeValue(null, "const");

                            Variable variable = manager.getOrCreate(name);
                            variable.type = this.type;
                            ExpressionValue constVal = new ExpressionValue(manager, "const", isConst, 0, null, false);
                            // Only an evaluated const value of exactly 1 marks the variable
                            // constant.
                            constant = constVal.getValue() == 1;
                            variable.constant = constant;
                            variables.add(variable);

                            indices.add(parser.getAttributeValue(null, "index"));
                        } else if ("Item".equalsIgnoreCase(parser.getName())) {
                            String item = parser.getAttributeValue(null, "value");
                            String express = parser.getAttributeValue(null, "expression");
                            if ("string".equalsIgnoreCase(this.type)) {
                                // For string arrays, a non-empty expression replaces the value
                                // attribute as the text to evaluate.
                                if (!TextUtils.isEmpty(express)) {
                                    item = express;
                                }
                                StringExpression expression = new StringExpression(manager, item, this);
                                values.add(expression.getValue());
                                expressions.add(expression);
                            } else {
                                if (!TextUtils.isEmpty(express)) {
                                    // The slot index is also encoded in the expression name, e.g.
                                    // "3.expression", and is parsed back from before the last dot
                                    // so the listener knows which value to replace.
                                    final int id = values.size();
                                    ExpressionValue expressionValue =
                                            new ExpressionValue(manager, id + ".expression", express, 0, new ExpressionValue.ExpressionListener() {
                                                @Override
                                                public void onExpressionChange(String expressionStr, float val) {
                                                    try {
                                                        int key = Integer.parseInt(expressionStr.substring(
                                                                0, expressionStr.lastIndexOf('.')));
                                                        if (key < values.size() && key >= 0) {
                                                            // Updates the slot, then gives the new value to
                                                            // every variable whose current index, truncated to
                                                            // int, equals key.
                                                            values.set(key, "" + val);
                                                            // assignments is filled only at the closing tag, so
                                                            // changes arriving before then update the slot but
                                                            // reach no variable.
                                                            for (int j = 0; j < variables.size() && j < assignments.size(); j++) {
                                                                float index = assignments.get(j).getValue();
                                                                // Negative indexes are skipped and others are
                                                                // truncated, so an index of 2.7 picks up a change to
                                                                // slot 2.
                                                                if (index >= 0 && (int) index == key) {
                                                                    variables.get(j).setValueInternal("" + val, true);
                                                                }
                                                            }
                                                        }
                                                    } catch (Throwable throwable) {
                                                        // Do nothing.
                                                    }
                                                }
                                            }, false);
                                    // id equals values.size(), so this inserts at the end. A null
                                    // entry is added to expressions for this item.
                                    values.add(id, ("" + expressionValue.getValue()));
                                    expressions.add(null);
                                } else if (item.contains("@")) {
                                    StringExpression expression = new StringExpression(manager, item, this);
                                    values.add(expression.getValue());
                                    expressions.add(expression);
                                } else {
                                    values.add(item);
                                    expressions.add(null);
                                }
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("VarArray".equalsIgnoreCase(parser.getName())) {
                            // Index expressions are created only here, after every Item has been
                            // read, and their listeners look values up at change time.
                            for (index = 0; index < variables.size(); index++) {
                                Variable val = variables.get(index);
                                // Naming the expression after the variable plus ".index" lets the
                                // listener recover the name from before the last dot, e.g.
                                // "hour.index" gives "hour".
                                ExpressionValue indexval = new ExpressionValue(manager,
                                        val.name + ".index", indices.get(index),
                                        0, new ExpressionValue.ExpressionListener() {
                                    @Override
                                    public void onExpressionChange(String expressionStr, float val) {
                                        String varName = expressionStr.substring(0, expressionStr.lastIndexOf('.'));
                                        for (Variable variable : variables) {
                                            // Only the first variable with that name is updated,
                                            // and only when 0 <= val < values.size(), so 1.9 reads
                                            // values[1] and 5 on a five-item list is ignored.
                                            if (variable.name.equals(varName) && val >= 0 &&
                                                    val < values.size()) {
                                                variable.setValueInternal(values.get((int) val), true);
                                                break;
                                            }
                                        }
                                    }
                                }, false);
                                assignments.add(indexval);
                            }
                            // Returning true requires the closing VarArray tag; end tags of Var
                            // and Item children are passed over.
                            return true;
                        }

                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any throwable is printed, reported under the VarArray tag and yields false.
            StatisticsUtils.sendParseFailedEvent(manager.getTracker(), "VarArray", throwable);
        }
        return false;
    }

    /**
     * 索引表达式变化时更新对应变量的值。
     *
     * @param expression expression
     * @param val        val
     */
    @Override
    public void onExpressionChange(String expression, float val) {
        try {
            // Recovers the variable name from before the last dot of the index expression name and
            // assigns the value at the truncated index through setStringValue; out-of-range
            // indexes and failures are ignored.
            String varName = expression.substring(0, expression.lastIndexOf('.'));
            for (Variable variable : variables) {
                if (variable.name.equals(varName) && val >= 0 && val < values.size()) {
                    variable.setStringValue(values.get((int) val));
                    break;
                }
            }
        } catch (Throwable throwable) {
            // Do nothing.
        }
    }

    /**
     * 字符串表达式变化时更新数据并重新赋值。
     *
     * @param value value
     */
    @Override
    public void onStringExpressionChange(String value) {
        // Finds the slot of the first non-null expression whose current value equals the new value
        // and stores the value there; with duplicate values, only the first such slot is
        // rewritten.
        int i = 0;
        for (StringExpression expression : expressions) {
            if (expression != null && expression.getValue().equals(value)) {
                // Removing and then adding at the same position replaces the entry in place,
                // keeping values aligned with expressions.
                values.remove(i);
                values.add(i, value);
                break;
            }
            i++;
        }

        // Every assignment is re-applied, since any variable may point at the slot that changed.
        for (ExpressionValue assignment : assignments) {
            onExpressionChange(assignment.expression, assignment.getValue());
        }
    }
}

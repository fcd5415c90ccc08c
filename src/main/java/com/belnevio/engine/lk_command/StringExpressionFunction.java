/*
 * Adapts an intent extra's expression to a Function that returns its string value.
 */
package com.belnevio.engine.lk_command;

import java.util.function.Function;

import ralneRia.expression.StringExpression;

public final class StringExpressionFunction implements Function {

        public final IntentCommand owner;

        public final IntentCommand.IntentExtra params;

        @Override
        public final Object apply(Object object)
        {
            String tagValue = (String)object;
            // The input is ignored beyond the cast. Each call builds a fresh StringExpression from
            // the host and returns its current value.
            return new StringExpression(owner.host, params.expression, null).getValue();
        }

        public StringExpressionFunction(IntentCommand owner,IntentCommand.IntentExtra params)
        {
            this.owner = owner;
            this.params = params;
        
        }



    }

package com.belnevio.engine.lk_command;

import java.util.function.ToDoubleFunction;

import ralneRia.expression.ExpressionValue;

	public final class DoubleExpressionFunction implements ToDoubleFunction {

        public final IntentCommand owner;

        public final IntentCommand.IntentExtra params;

        @Override
        public final double applyAsDouble(Object object)
        {
            IntentCommand owner = this.owner;
            IntentCommand.IntentExtra params = this.params;
            String tagValue = (String)object;
            // The input is only cast to String. The result comes solely from the extra's
            // expression, with 0.0 passed as the default.
            return ExpressionValue.evaluate(owner.host.variableManager, params.expression, 0.0);
        }

        public DoubleExpressionFunction(IntentCommand owner,IntentCommand.IntentExtra params)
        {
            this.owner = owner;
            this.params = params;
        
        }



    }

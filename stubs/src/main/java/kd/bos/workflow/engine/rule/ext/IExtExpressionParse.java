// Stand-in for the platform interface: a workflow expression parser that gives the value of an expression for a record.
package kd.bos.workflow.engine.rule.ext;

import kd.bos.workflow.api.AgentExecution;

public interface IExtExpressionParse {
    Object parseExpression(AgentExecution execution, Object dataObject);
}

// Stand-in for the platform interface: the running workflow execution handed to expression parsers.
package kd.bos.workflow.api;

public interface AgentExecution {
}

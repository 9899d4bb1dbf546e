// Stand-in for the platform class: the event a convert plug-in gets once the fields are mapped.
package kd.bos.entity.botp.plugin.args;

public class AfterFieldMappingEventArgs {
}

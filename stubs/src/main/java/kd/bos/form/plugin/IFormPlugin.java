// Stand-in for the platform interface: a plug-in of a form, which close and confirm callbacks return to.
package kd.bos.form.plugin;

public interface IFormPlugin {
}

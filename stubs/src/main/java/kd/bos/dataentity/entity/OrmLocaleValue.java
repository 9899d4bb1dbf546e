// Stand-in for the platform class: the per-language text a multi-language field of a record holds.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;
}

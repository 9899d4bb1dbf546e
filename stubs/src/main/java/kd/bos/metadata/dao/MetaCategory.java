// Stand-in for the platform enum: the kinds of design metadata.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form
}

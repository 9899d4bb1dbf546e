// Stand-in for the platform interface: anything with a name in the metadata.
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}

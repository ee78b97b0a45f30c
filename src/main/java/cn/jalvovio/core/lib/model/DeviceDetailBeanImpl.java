package cn.jalvovio.core.lib.model;

/**
 * The details of one device of the catalogue: the same record as a catalogue entry.
 */
public class DeviceDetailBeanImpl extends DeviceBeanImpl {
}

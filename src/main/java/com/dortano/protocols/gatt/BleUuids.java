/*
 * Holds fixed java.util.UUID constants for the GATT services and characteristics of a glucose
 * meter link, in three groups: glucose, vendor-specific and device information. Each value is
 * parsed once when the class loads and then shared as an immutable public constant. Letter case in
 * the literals has no effect, since UUID.fromString reads hexadecimal digits in either case.
 */
package com.dortano.protocols.gatt;

import java.util.UUID;

public class BleUuids {
  /**
   * The standard entries expand a 16-bit assigned number into the Bluetooth base UUID
   * 0000xxxx-0000-1000-8000-00805F9B34FB, so only the xxxx group differs between them.
   */
  public static final UUID glucoseFeature = UUID
      .fromString("00002A51-0000-1000-8000-00805f9b34fb");// 血糖特征
  public static final UUID glucoseService = UUID
      .fromString("00001808-0000-1000-8000-00805F9B34FB");// 血糖服务
  public static final UUID recordAccessControlPoint = UUID
      .fromString("00002A52-0000-1000-8000-00805f9b34fb");// 血糖记录控制
  public static final UUID glucoseMeasurement = UUID
      .fromString("00002A18-0000-1000-8000-00805F9B34FB");// 血糖测量
  public static final UUID glucoseMeasurementContext = UUID
      .fromString("00002A34-0000-1000-8000-00805F9B34FB");// 血糖测量上下文
  /**
   * These three are full 128-bit values outside the base UUID pattern, so they have no 16-bit
   * short form.
   */
  public static final UUID customServiceA = UUID
      .fromString("00A215BD-9B02-4E5A-9A65-98F1095F4755"); // 自定义服务A
  public static final UUID customServiceB = UUID
      .fromString("D6D556B-CFD1-4C5C-9FEC-417CF023A6CA"); // 自定义服务B
  public static final UUID customServiceC = UUID
      .fromString("448AF2D8-36A2-42A1-86B5-F51207C36760"); // 自定义服务C
  /**
   * The nine characteristic constants after this service carry the same device information label
   * and use the same base-UUID form.
   */
  public static final UUID deviceInfoService = UUID
      .fromString("0000180A-0000-1000-8000-00805f9b34fb"); // 设备信息
  public static final UUID manufacturerName = UUID
      .fromString("00002A29-0000-1000-8000-00805f9b34fb"); // 设备信息
  public static final UUID modelNumber = UUID
      .fromString("00002A24-0000-1000-8000-00805f9b34fb"); // 设备信息
  public static final UUID serialNumber = UUID
      .fromString("00002A25-0000-1000-8000-00805f9b34fb"); // 设备信息
  public static final UUID hardwareRevision = UUID
      .fromString("00002A27-0000-1000-8000-00805f9b34fb"); // 设备信息
  public static final UUID firmwareRevision = UUID
      .fromString("00002A26-0000-1000-8000-00805f9b34fb"); // 设备信息
  public static final UUID softwareRevision = UUID
      .fromString("00002A28-0000-1000-8000-00805f9b34fb"); // 设备信息
  public static final UUID systemId = UUID
      .fromString("00002A23-0000-1000-8000-00805f9b34fb"); // 设备信息
  public static final UUID ieeeRegulatory = UUID
      .fromString("00002A2A-0000-1000-8000-00805f9b34fb"); // 设备信息
  public static final UUID pnpId = UUID
      .fromString("00002A50-0000-1000-8000-00805f9b34fb"); // 设备信息
}

/*
 * Fills the shared TypeRegistry with a fixed table of integer ids and the model class each id
 * names, all through the one static init method. The class only holds that method and cannot be
 * instantiated from outside.
 */
package com.dradavex.secondscreen.client;

import com.dradavex.secondscreen.client.device.Address;
import com.dradavex.secondscreen.client.device.Device;
import com.dradavex.secondscreen.client.io.Packet;
import com.dradavex.secondscreen.client.io.TypeRegistry;
import com.dradavex.secondscreen.client.model.Acceleration;
import com.dradavex.secondscreen.client.model.AckMessage;
import com.dradavex.secondscreen.client.model.ByteChunk;
import com.dradavex.secondscreen.client.model.DpadState;
import com.dradavex.secondscreen.client.model.Gyro;
import com.dradavex.secondscreen.client.model.Invoke;
import com.dradavex.secondscreen.client.model.Orientation;
import com.dradavex.secondscreen.client.model.Parameter;
import com.dradavex.secondscreen.client.model.PingMessage;
import com.dradavex.secondscreen.client.model.RegistryInfo;
import com.dradavex.secondscreen.client.model.Shake;
import com.dradavex.secondscreen.client.model.SliderState;
import com.dradavex.secondscreen.client.model.TaggedArray;
import com.dradavex.secondscreen.client.model.TouchSet;

final class TypeRegistryBuilder {

    /**
     * Private, so the class is used only through its static init method.
     */
    private TypeRegistryBuilder(){
    }

    /**
     * Registers 23 id-to-class pairs in one pass. Ids 2, 12 and 20 get no class here, and no id is
     * registered twice within this method.
     */
    static void init(){
        TypeRegistry.registerClass(0, Packet.class);
        TypeRegistry.registerClass(1, Address.class);
        TypeRegistry.registerClass(3, Parameter.class);
        TypeRegistry.registerClass(4, Invoke.class);
        TypeRegistry.registerClass(5, Acceleration.class);
        TypeRegistry.registerClass(6, TouchSet.class);
        // Device is registered under seven ids (7, 8, 10 and 15 through 18), so one class stands
        // for several ids while each id still names just one class.
        TypeRegistry.registerClass(7, Device.class);
        TypeRegistry.registerClass(8, Device.class);
        TypeRegistry.registerClass(9, AckMessage.class);
        TypeRegistry.registerClass(10, Device.class);
        TypeRegistry.registerClass(11, PingMessage.class);
        TypeRegistry.registerClass(13, Shake.class);
        TypeRegistry.registerClass(14, ByteChunk.class);
        TypeRegistry.registerClass(15, Device.class);
        TypeRegistry.registerClass(16, Device.class);
        TypeRegistry.registerClass(17, Device.class);
        TypeRegistry.registerClass(18, Device.class);
        TypeRegistry.registerClass(19, RegistryInfo.class);
        TypeRegistry.registerClass(21, TaggedArray.class);
        TypeRegistry.registerClass(22, Gyro.class);
        TypeRegistry.registerClass(23, Orientation.class);
        TypeRegistry.registerClass(24, DpadState.class);
        TypeRegistry.registerClass(25, SliderState.class);
    }

}

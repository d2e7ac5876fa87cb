/*
 * Builds the validated device name and device id pair used for JWT requests. The pair can come
 * from the platform manufacturer, model and ANDROID_ID, from two random UUIDs, or from a
 * caller-supplied id with a fixed name. All three sources go through createIdentity. It validates
 * the name first and the id only if the name passes, and returns the first error as a left Error.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

final class RequestJWTIdentity {
    public final DeviceName deviceName;
    public final DeviceId deviceId;


    public static Either<Error, RequestJWTIdentity> withDeviceId(Context context) {
        final String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return createIdentity(deviceName, deviceId);
    }

    public static Either<Error, RequestJWTIdentity> withUuid() {
        // A random UUID string has 36 characters, which is exactly DeviceId.MAX_LENGTH, so this id
        // always passes validation.
        return createIdentity(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public static Either<Error, RequestJWTIdentity> withCustomId(final String customDeviceId) {
        return createIdentity("EXTERNAL_CUSTOM_DEVICE_ID", customDeviceId);
    }

    private static Either<Error, RequestJWTIdentity> createIdentity(final String deviceName_, final String deviceId_) {
        // Logs both raw values before validation.
        Logger.debug(String.format("Creating an identity for JWT request:\n  DeviceName: %s\n  DeviceId: %s", deviceName_, deviceId_));
        // A name error short-circuits, so the id is not parsed.
        return DeviceName.parse(deviceName_).flatMapRight(
                (deviceName) -> DeviceId.parse(deviceId_).mapRight(
                        (deviceId) -> new RequestJWTIdentity(deviceName, deviceId)));
    }

    RequestJWTIdentity(DeviceName deviceName, DeviceId deviceId) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    public static final class DeviceId {
        /**
         * Both bounds are inclusive and apply to the trimmed length.
         */
        static final int MIN_LENGTH = 16;
        static final int MAX_LENGTH = 36;

        public final String id;

        public static Either<Error, DeviceId> parse(final String value_) {
            // Length is checked after trimming and the trimmed value is stored. For example, a
            // 17-character value whose trimmed form is 15 characters is rejected as too short.
            final String value = value_.trim();
            if (value.length() < MIN_LENGTH)
                return Either.left(Error.forMessage(String.format("Device ID is too short (min=%d)", MIN_LENGTH)));
            if (value.length() > MAX_LENGTH)
                return Either.left(Error.forMessage(String.format("Device ID is too long (max=%d)", MAX_LENGTH)));
            return Either.right(new DeviceId(value));
        }

        private DeviceId(final String id) { this.id = id; }
    }

    public static final class DeviceName {
        static final int MAX_LENGTH = 100;

        public final String name;

        public static Either<Error, DeviceName> parse(final String name_) {
            // A name made only of whitespace trims to empty and is rejected.
            final String name = name_.trim();
            if (name.isEmpty())
                return Either.left(Error.forMessage("Device name cannot be empty"));
            if (name.length() > MAX_LENGTH)
                return Either.left(Error.forMessage(String.format("Device name is too long (max=%d)", MAX_LENGTH)));
            return Either.right(new DeviceName(name));
        }

        private DeviceName(final String value) { this.name = value; }
    }
}

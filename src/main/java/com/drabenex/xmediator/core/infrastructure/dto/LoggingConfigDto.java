/*
 * Holds optional local and remote logger sections and maps them into a LoggersConfiguration.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration;
import com.google.gson.annotations.SerializedName;

public final class LoggingConfigDto {
    @SerializedName("local")
    private LocalLoggerConfigDto local;
    @SerializedName("remote")
    private RemoteLoggerConfigDto remote;

    public final LoggersConfiguration toDomain() {
        RemoteLoggerConfigDto remoteLoggerConfigDto = this.remote;
        LocalLoggerConfigDto localLoggerConfigDto = this.local;
        // Each section converts independently; an absent section becomes null in its slot, so
        // remote-only JSON yields a configuration with a null local part. Remote goes first in the
        // constructor.
        return new LoggersConfiguration(
                remoteLoggerConfigDto != null ? remoteLoggerConfigDto.toRemoteLoggerConfiguration() : null,
                localLoggerConfigDto != null ? localLoggerConfigDto.toLocalLoggerConfiguration() : null);
    }
}

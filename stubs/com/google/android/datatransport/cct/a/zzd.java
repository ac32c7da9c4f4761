// Stand-in for com.google.android.datatransport.cct.a.zzd (obfuscated part of Google's
// transport-backend-cct; no served version has it): the OrBuilder interface that the first
// commit's protobuf-lite message zzc, its builder, and zza implement.
package com.google.android.datatransport.cct.a;

import com.google.protobuf.MessageLiteOrBuilder;

public interface zzd extends MessageLiteOrBuilder {
}

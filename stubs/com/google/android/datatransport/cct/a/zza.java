// Stand-in for com.google.android.datatransport.cct.a.zza (obfuscated part of Google's
// transport-backend-cct; no served version has it): the protobuf-lite 3.0.1 message that the
// first commit's zzc holds in its field 2, shaped like zzc. Nothing reads or sets a field of it,
// so it declares none: every field met while parsing is skipped.
package com.google.android.datatransport.cct.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class zza extends GeneratedMessageLite<zza, zza.zza_2> implements zzd {
    private static final zza zza_3;
    private static volatile Parser<zza> zzb_3;

    private zza() {
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            this.memoizedSerializedSize = size;
            return size;
        }
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new zza();
            case IS_INITIALIZED:
                return zza_3;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new zza_2();
            case VISIT:
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream)arg0;
                boolean done = false;

                while(!done) {
                    try {
                        int tag = input.readTag();
                        if (tag == 0 || !input.skipField(tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                    }
                }
            case GET_DEFAULT_INSTANCE:
                return zza_3;
            case GET_PARSER:
                if (zzb_3 == null) {
                    synchronized(zza.class) {
                        if (zzb_3 == null) {
                            zzb_3 = new DefaultInstanceBasedParser<zza>(zza_3);
                        }
                    }
                }

                return zzb_3;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static zza zzb() {
        return zza_3;
    }

    public static Parser<zza> zzc() {
        return zza_3.getParserForType();
    }

    static {
        zza_3 = new zza();
        zza_3.makeImmutable();
    }

    public static final class zza_2 extends GeneratedMessageLite.Builder<zza, zza_2> implements zzd {
        private zza_2() {
            super(zza.zza_3);
        }
    }
}

/*
 * A protocol-buffer lite message with two fields. Field 1 is an enum stored as its int number
 * (`zzb` has UNKNOWN 0 and ANDROID 4), and field 2 is a nested message. Values are set through the
 * nested builder `zza`, which calls `copyOnWrite` before storing either field. `zzc_3` is the
 * immutable default instance behind the builder, the parser and the `dynamicMethod` dispatch.
 * `writeTo` and `getSerializedSize` both skip field 1 when it is 0 and field 2 when it is null, so
 * the written bytes and the computed size agree. Parsing runs in the MERGE_FROM_STREAM loop, which
 * dispatches on wire tags.
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class zzc extends GeneratedMessageLite<zzc, zzc.zza> implements zzd {
    /**
     * Raw number for field 1, defaulting to 0. `readEnum` stores any int, so after parsing it may
     * hold a number with no `zzb` constant.
     */
    private int zza_3;
    /**
     * Null means field 2 is unset. `zze()` substitutes the nested type's default instance when it
     * is read.
     */
    private com.google.android.datatransport.cct.a.zza zzb_3;
    private static final zzc zzc_3;
    /**
     * Volatile so the double-checked creation in GET_PARSER publishes a fully built parser to
     * other threads.
     */
    private static volatile Parser<zzc> zzd;

    private zzc() {
    }

    // Returns the nested message, or its default instance when it is unset.
    private com.google.android.datatransport.cct.a.zza zze() {
        return this.zzb_3 == null ? com.google.android.datatransport.cct.a.zza.zzb() : this.zzb_3;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // UNKNOWN's number is 0, so field 1 is written only when it is non-zero, matching the
        // proto3 rule of omitting default scalars.
        if (this.zza_3 != zzc.zzb.UNKNOWN.getNumber()) {
            output.writeEnum(1, this.zza_3);
        }

        if (this.zzb_3 != null) {
            output.writeMessage(2, this.zze());
        }

    }

    @Override
    public final int getSerializedSize() {
        // -1 means not yet computed. After the first call the size is cached and returned
        // directly.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.zza_3 != zzc.zzb.UNKNOWN.getNumber()) {
                // Example: a field-1 value of 4 costs 2 bytes, one tag byte and one varint byte.
                size += CodedOutputStream.computeEnumSize(1, this.zza_3);
            }

            if (this.zzb_3 != null) {
                size += CodedOutputStream.computeMessageSize(2, this.zze());
            }

            this.memoizedSerializedSize = size;
            return size;
        }
    }

    /**
     * Starts a builder from the default instance, so it begins with field 1 at 0 and field 2
     * unset.
     */
    public static zza zza() {
        return (zza) zzc_3.toBuilder();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new zzc();
            case IS_INITIALIZED:
                return zzc_3;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new zza();
            case VISIT:
                Visitor visitor = (Visitor)arg0;
                zzc other = (zzc)arg1;
                // Presence of each int is judged by != 0, the same test `writeTo` uses for field
                // 1. The nested messages are combined through `visitMessage`.
                this.zza_3 = visitor.visitInt(this.zza_3 != 0, this.zza_3, other.zza_3 != 0, other.zza_3);
                this.zzb_3 = (com.google.android.datatransport.cct.a.zza)visitor.visitMessage(this.zzb_3, other.zzb_3);
                MergeFromVisitor mergeFromVisitor = MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream)arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
                boolean done = false;

                while(!done) {
                    try {
                        // A tag is (field number << 3) | wire type. 8 is field 1 as a varint, 18
                        // is field 2 length-delimited, and 0 marks the end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.zza_3 = input.readEnum();
                                break;
                            case 18:
                                com.google.android.datatransport.cct.a.zza.zza_2 subBuilder = null;
                                // If field 2 already holds a message, the new occurrence is merged
                                // into it instead of replacing it, so repeated copies of the field
                                // accumulate.
                                if (this.zzb_3 != null) {
                                    subBuilder = this.zzb_3.toBuilder();
                                }

                                this.zzb_3 = (com.google.android.datatransport.cct.a.zza)input.readMessage(com.google.android.datatransport.cct.a.zza.zzc(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.zzb_3);
                                    this.zzb_3 = subBuilder.buildPartial();
                                }
                                break;
                            default:
                                // Unknown fields are skipped. `skipField` returns false on an
                                // end-group tag, which also ends the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Both kinds of error are rethrown unchecked, with the partly parsed
                        // message attached. A plain `IOException` is first wrapped as an
                        // `InvalidProtocolBufferException`.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                    }
                }
            // MERGE_FROM_STREAM falls through to here once its loop ends, so it too returns the
            // default instance.
            case GET_DEFAULT_INSTANCE:
                return zzc_3;
            case GET_PARSER:
                if (zzd == null) {
                    synchronized(zzc.class) {
                        if (zzd == null) {
                            // The second null check inside the lock ensures only one parser is
                            // ever created, even under concurrent first calls.
                            zzd = new DefaultInstanceBasedParser<zzc>(zzc_3);
                        }
                    }
                }

                return zzd;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static zzc zzb() {
        return zzc_3;
    }

    public static Parser<zzc> zzc() {
        return zzc_3.getParserForType();
    }

    static {
        // The default instance must exist and be frozen before the builder constructor, `zzb()` or
        // `zzc()` use it.
        zzc_3 = new zzc();
        zzc_3.makeImmutable();
    }

    public static final class zza extends com.google.protobuf.GeneratedMessageLite.Builder<zzc, zza> implements zzd {
        private zza() {
            super(zzc.zzc_3);
        }

        public final zza zza(zzc.zzb value) {
            // `copyOnWrite` runs before the null check, then the constant's number is stored.
            // Example: ANDROID stores 4.
            this.copyOnWrite();
            if (value == null) {
                throw new NullPointerException();
            } else {
                ((zzc)this.instance).zza_3 = value.getNumber();
                return this;
            }
        }

        public final zza zza(com.google.android.datatransport.cct.a.zza value) {
            this.copyOnWrite();
            if (value == null) {
                throw new NullPointerException();
            } else {
                ((zzc)this.instance).zzb_3 = value;
                return this;
            }
        }

    }

    /**
     * `UNRECOGNIZED` reports -1 from `getNumber`, but `zza(int)` has no case for -1.
     */
    public enum zzb implements Internal.EnumLite {
        UNKNOWN(0),
        ANDROID(4),
        UNRECOGNIZED(-1);

        private final int zzd;

        static {
            zzb[] allValues = {UNKNOWN, ANDROID, UNRECOGNIZED};
            new Internal.EnumLiteMap<zzb>() {
                @Override
                public final zzb findValueByNumber(int number) {
                    return zzb.zza(number);
                }
            };
        }

        @Override
        public final int getNumber() {
            return this.zzd;
        }

        /**
         * Example: 4 gives ANDROID, while 7 or -1 gives null.
         */
        public static zzb zza(int value) {
            switch (value) {
                case 0:
                    return UNKNOWN;
                case 4:
                    return ANDROID;
                default:
                    return null;
            }
        }

        private zzb(int value) {
            this.zzd = value;
        }


    }
}

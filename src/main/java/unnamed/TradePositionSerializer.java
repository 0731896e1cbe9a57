/*
 * Reads and writes TradePosition records as tagged fields for a binary bus, each field being a
 * header of a type byte and an index followed by the value. writeRecord emits indexes 1 to 8,
 * using type 6 before each double and type 5 before each int, and readField maps the same indexes
 * back to setters. Unknown indexes are passed to skipField with their type, so a record carrying
 * extra fields still reads. A single shared INSTANCE is built in the static initializer, and the
 * Object-typed overrides cast their argument and forward to the typed methods.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class TradePositionSerializer extends BinaryObjectReader {
        public static final TradePositionSerializer INSTANCE;

        static
        {
            INSTANCE = new TradePositionSerializer();
        }

        @Override
        public void write(BusWriter writer, Object object) {
            this.writeRecord(writer, (TradePosition)object);
        }

        @Override
        public int sizeOf() {
            return 47;
        }

        @Override
        public void finishObject(Object object) {
            this.onRecordRead((TradePosition)object);
        }

        @Override
        public void readField(BinaryBusReader reader, Object object, byte type, int index, int size) throws BusBufferException {
            // The cast selects the TradePosition overload, so this forwards rather than recursing.
            this.readField(reader, (TradePosition)object, type, index, size);
        }

        /**
         * Empty hook run after a record's fields are read; a subclass can override it.
         */
        public void onRecordRead(TradePosition object) {
        }

        public void readField(BinaryBusReader reader, TradePosition object, byte type, int index, int size) throws BusBufferException {

            // Fields are dispatched by index, not by position, so they may arrive in any order,
            // and a field that is never sent leaves whatever the new TradePosition already holds.
            switch (index) {
                case 1: {
                    object.setAmount(reader.readDouble());
                    break;
                }
                case 2: {
                    object.setClosedAmount(reader.readDouble());
                    break;
                }
                case 3: {
                    object.setPrice(reader.readDouble());
                    break;
                }
                case 4: {
                    object.setLevel(reader.readInt());
                    break;
                }
                case 5: {
                    object.setTicket(reader.readInt());
                    break;
                }
                case 6: {
                    object.setStatus(reader.readInt());
                    break;
                }
                case 7: {
                    object.setLeverage(reader.readInt());
                    break;
                }
                case 8: {
                    object.setProfitLoss(reader.readDouble());
                    break;
                }
                default: {
                    skipField(reader, type);
                    break;
                }
                
            }
        }

        @Override
        public TradePosition createObject(int size){
            return new TradePosition();
        }

        public void writeRecord(BusWriter writer, TradePosition object) {
            writer.writeFieldHeader((byte)6, 1);
            writer.writeDouble(object.getAmount());
            writer.writeFieldHeader((byte)6, 2);
            writer.writeDouble(object.getClosedAmount());
            writer.writeFieldHeader((byte)6, 3);
            writer.writeDouble(object.getPrice());
            writer.writeFieldHeader((byte)5, 4);
            writer.writeInt(object.getLevel());
            // The ticket is the only optional field: when getTicket is null, index 5 is left out
            // entirely and a reader keeps its default ticket.
            if (object.getTicket() != null) {
                writer.writeFieldHeader((byte)5, 5);
                writer.writeInt(object.getTicket());
            }
            writer.writeFieldHeader((byte)5, 6);
            writer.writeInt(object.getStatus());
            writer.writeFieldHeader((byte)5, 7);
            writer.writeInt(object.getLeverage());
            writer.writeFieldHeader((byte)6, 8);
            writer.writeDouble(object.getProfitLoss());
        }
    }

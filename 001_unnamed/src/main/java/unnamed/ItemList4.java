package unnamed;

import java.util.List;

public interface ItemList4 extends List,Collection2{

}

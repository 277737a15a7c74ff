package com.lorvevio.util;

import java.util.function.Function;

public class AutoCodeGenerator {

    /**
     * generateCode() sinh ra mã mới bằng cách ghép prefix với số ngẫu nhiên có số chữ số bằng numberLength cho đến khi tạo được mã không tồn tại trong cơ sở dữ liệu
     */
    public static String generateCode(String prefix, int numberLength, Function<String, Boolean> existsInDbFunc) {
        int maxTries = 1000; // Limit the number of attempts to prevent infinite loops
        for(int i = 0; i < maxTries; i++){
            // Each digit is 0 to 9 and leading zeros are kept, so the code is the prefix plus
            // exactly numberLength digits. For example, prefix "KH" with length 4 can give
            // "KH0427".
            String newCode = prefix + generateRandomNumber(numberLength);
            if(!existsInDbFunc.apply(newCode)){
                return newCode;
            }
        }
        // Gives up with an unchecked exception once 1000 candidates have all been reported as
        // existing.
        throw new RuntimeException("Unable to generate a unique code after " + maxTries + " attempts.");
    }

    private static String generateRandomNumber(int numberLength){
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < numberLength; i++) {
            // Math.random() is in [0, 1), so truncating it times 10 always gives 0 to 9.
            int digit = (int)(Math.random() * 10);
            number.append(digit);
        }
        return number.toString();
    }

}
